// Stand-in for the Wechaty HTTP gateway, which delivers the messages on WeChat and can't be had here.
// It checks each request's token by TokenUtil's rule, prints the message it would deliver and answers 200.
const http = require('http');
const crypto = require('crypto');

const port = process.env.PORT || 8080;
const pk = process.env.PK || 'wechaty-example-pk';
const paths = ['/msg/send/room/text', '/msg/send/room/mention', '/msg/send/room/url', '/msg/send/room/ma',
    '/msg/send/text', '/msg/send/url', '/msg/send/ma'];

http.createServer((req, res) => {
    let body = '';
    req.on('data', chunk => body += chunk);
    req.on('end', () => {
        if (req.method !== 'POST' || !paths.includes(req.url)) {
            res.writeHead(404).end();
            return;
        }
        const data = JSON.parse(body || '{}');
        data['X-wechaty-timestamp'] = req.headers['x-wechaty-timestamp'];
        const joined = Object.keys(data).sort().map(key => key + '=' + data[key]).join('&');
        const token = crypto.createHash('md5').update(joined + pk, 'utf8').digest('hex');
        if (req.headers['x-wechaty-token'] !== token) {
            console.log(req.url + ' 401 bad token');
            res.writeHead(401).end();
            return;
        }
        delete data['X-wechaty-timestamp'];
        console.log(req.url + ' ' + JSON.stringify(data));
        res.writeHead(200).end('ok');
    });
}).listen(port, '127.0.0.1', () => console.log('wechaty stand-in on 127.0.0.1:' + port));
